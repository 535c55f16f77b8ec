#!/bin/bash
# Run by exec-maven-plugin in generate-sources (cwd = project dir) with the app package as $1, after
# maven-dependency-plugin copied every AAR (transitive ones too) to target/aars/*.aar.
set -euo pipefail
APP=$1
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
RES=() PKGS=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  # AAR classes (and any jars it bundles) go where kotlinc, javac and surefire all look
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  # its resources are overlaid on the app's, and its package gets an R class
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # aapt v1 predates the <id name="x"/> shorthand of newer AARs; framework-res.apk (API 29) has no android:lStar (API 31)
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar" *\/>/d' {} +
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FW" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# core reads R.styleable.ColorStateListItem_android_lStar: alias it to the index of its own app:lStar
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's#^( *public static final int ColorStateListItem_)lStar( *= *[0-9]+;)#&\n\1android_lStar\2#' {} +
# Robolectric's build-system API: com/android/tools/test_config.properties on the test class path
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
PROPS
