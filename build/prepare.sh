#!/usr/bin/env bash
# Unpacks the AARs, runs Debian's aapt over the app's and the AARs' resources, compiles the R classes and
# writes Robolectric's test_config.properties and the stand-ins' TLS key (target/stand-in.p12, self-signed for
# 127.0.0.1 and the web services' hosts; password stand-in). Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_AARS="monitor espresso-idling-resource"
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r
res_args=() packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    [[ " $TEST_AARS " == *" $name "* ]] && out=$T/test-classes
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
        unzip -qo -p "$aar" classes.jar > $T/aar-res/$name.jar
        unzip -qo $T/aar-res/$name.jar -d $out -x 'META-INF/*'
    fi
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        mkdir -p $T/aar-res/$name
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d $T/aar-res/$name
        find $T/aar-res/$name/res -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S $T/aar-res/$name/res)
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$name/AndroidManifest.xml | head -1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ch.dornevik.xmobile
PROPS
[ -f $T/stand-in.p12 ] || keytool -genkeypair -keystore $T/stand-in.p12 -storetype PKCS12 -storepass stand-in \
    -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -ext SAN=ip:127.0.0.1,dns:dev.azure.com,dns:idp.vialo.ch,dns:appmanagementservice.vialo.ch,dns:m.telematics.example,dns:demo.telematics.example,dns:m.updates.example,dns:mirror.example,dns:m.upload-service.example,dns:demo-service.example 2>/dev/null
