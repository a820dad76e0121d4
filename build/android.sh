#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that Maven copied into target/aar, compiles the
# app's and the libraries' resources with aapt into the R classes and target/resources.ap_, tells Robolectric
# where they are, and builds the native library libApp.so with gcc. Argument: the JDK's home (JNI headers).
set -euo pipefail
java_home=$1
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    # androidx.test's AARs are Robolectric's, needed by the tests alone
    case $name in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $out = $t/classes ] || continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # androidx.core's res redefines support-compat attributes with other formats: it reads its R, from the others' res
    [ -d "$dir/res" ] && [ "$name" != androidx.core.core ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evvero.shat
PROPS
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" -o $t/native/libApp.so src/main/c/App.c
