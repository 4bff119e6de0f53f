#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources) before anything compiles.
#
#   prepare.sh BASEDIR TARGET
#
# 1. Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars (main) and TARGET/aars-test
#    (test only) into TARGET/aar/<name> and TARGET/aar-test/<name>. Compiles the resources with
#    aapt 1: src/main/res together with the res/ of every main AAR, giving an R.java for the app and
#    for each AAR's package (TARGET/generated-sources/aapt), and the resource apk TARGET/resources.ap_
#    that Robolectric reads (through com/android/tools/test_config.properties).
# 2. Puts each AAR's classes.jar on the class paths: main AARs unpacked into TARGET/classes, test-only
#    AARs into TARGET/test-classes.
set -euo pipefail
shopt -s nullglob

BASE=$1
TARGET=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$TARGET/generated-sources/aapt

# --- 1. AARs and resources ------------------------------------------------------------------------
unpack() { # unpack AAR-FILES-DIR INTO
    for f in "$1"/*.aar; do
        d=$2/$(basename "$f" .aar)
        [ "$d/.unpacked" -nt "$f" ] && continue
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; touch "$d/.unpacked"
    done
}
unpack "$TARGET/aars" "$TARGET/aar"
unpack "$TARGET/aars-test" "$TARGET/aar-test"

command -v aapt > /dev/null && [ -f $FRAMEWORK ] || {
    echo "prepare.sh: needs aapt and $FRAMEWORK (apt-get install aapt android-framework-res)" >&2; exit 1; }

APK=$TARGET/resources.ap_
MANIFEST=$BASE/src/main/AndroidManifest.xml
# Again only when the app's resources or manifest, or an AAR, changed since the last run.
if [ ! -f "$APK" ] || [ -n "$(find "$BASE/src/main/res" "$MANIFEST" "$TARGET"/aar/*/.unpacked -newer "$APK" -print -quit)" ]; then
    args=() packages=()
    for aar in "$TARGET"/aar/*/; do
        aar=${aar%/}
        [ -f "$aar/AndroidManifest.xml" ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
        [ -d "$aar/res" ] || continue
        # Two things aapt 1 cannot read, mended in the unpacked copy: <id name="x"/> and the API 31
        # attribute android:lStar, which the framework-res here does not have.
        for f in "$aar"/res/values*/*.xml; do
            if grep -q '<id name=\|android:lStar' "$f"; then
                sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                       -e '/<attr name="android:lStar"\s*\/>/d' "$f"
            fi
        done
        args+=(-S "$aar/res")
    done
    rm -rf "$GEN"; mkdir -p "$GEN"
    extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
    aapt package -f -m --auto-add-overlay \
        -M "$MANIFEST" -I $FRAMEWORK -S "$BASE/src/main/res" "${args[@]}" \
        --extra-packages "$extra" -J "$GEN" -F "$APK.tmp"
    mv -f "$APK.tmp" "$APK"
fi

# Robolectric finds the app's resources and manifest here (there is no Gradle to tell it).
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=network.cardinal.client
EOF

# --- 2. AAR classes -------------------------------------------------------------------------------
classes() { # classes AAR-DIRS-PARENT INTO
    mkdir -p "$2"
    for aar in "$1"/*/; do
        [ -f "$aar/classes.jar" ] || continue
        [ "$aar/.classes" -nt "$aar/.unpacked" ] && continue
        unzip -q -o "$aar/classes.jar" -d "$2"
        for lib in "$aar"/libs/*.jar; do unzip -q -o "$lib" -d "$2"; done
        touch "$aar/.classes"
    done
}
classes "$TARGET/aar" "$TARGET/classes"
classes "$TARGET/aar-test" "$TARGET/test-classes"
