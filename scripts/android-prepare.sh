#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, makes R for
# the app and every library with Debian's aapt, and tells Robolectric where the app's manifest and
# resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
unpacked=$t/aar-unpacked
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$gen"

if [ ! -f "$unpacked/.done" ] || [ -n "$(find "$t/aar" -newer "$unpacked/.done" -name '*.aar')" ]; then
  rm -rf "$unpacked"
  for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Test libraries go to the test classpath only.
    case $name in androidx.test.*|*ui-test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 reads neither <id name="x"/> nor the API 34 attribute android:lStar.
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d'
    fi
  done
  touch "$unpacked/.done"
fi

res_args=(-S "$root/src/main/res")
packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

# Debian's framework-res is API 29, which predates the camera and microphone foreground service
# types; aapt gets a copy of the manifest without them (Robolectric reads the manifest itself).
mkdir -p "$t/aapt"
sed -E 's/(foregroundServiceType=")[^"]*"/\1location"/' "$root/src/main/AndroidManifest.xml" > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$t/aapt/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=io.telvalor.field
PROPS
