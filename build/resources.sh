#!/usr/bin/env bash
# Unpacks the AAR dependencies copied by maven-dependency-plugin and makes the R classes with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
res_args=()
packages=com.baijiayun.groupclassui
for kind in main test; do
    for f in $T/aars/$kind/*.aar; do
        [ -e "$f" ] || continue
        name=$(basename "$f" .aar)
        [ "$kind" = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
        d=$T/aar/$name
        unzip -q -o "$f" -d "$d"
        out=$T/classes; [ "$kind" = test ] && out=$T/test-classes
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
        done
        if [ "$kind" = main ] && [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
                packages="$packages:$pkg"
            fi
        fi
    done
done
rm -rf $T/aars
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J $T/generated-sources/aapt -F $T/resources.ap_
