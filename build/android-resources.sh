#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes (Maven puts no AAR on a class path), and links the app's and the libraries'
# resources with Debian's aapt: R classes for the app and each library package, and the resource
# file that Robolectric loads through com/android/tools/test_config.properties.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aapt
res="" pkgs=""
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        case "$d" in $T/aar/*)
            unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
            for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done ;;
        esac
    fi
    case "$d" in $T/aar-test/*) continue ;; esac
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(tr -s ' \n' '  ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/aapt/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zallelio.bageafooddeliverypartner
PROPS
