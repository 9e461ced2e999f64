#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): puts the AARs' classes on the class paths and makes R
# and target/resources.ap_ from the app's and the AARs' resources with Debian's aapt.
set -e
cd target
res=() packages=com.valroro.editor
for kind in main test; do
  dest=classes; [ $kind = test ] && dest=test-classes
  mkdir -p $dest
  for aar in aar/$kind/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $dest -x 'META-INF/*'
    if [ $kind = main ] && [ -d $dir/res ]; then
      res+=(-S $dir/res)
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    fi
  done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $packages -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
