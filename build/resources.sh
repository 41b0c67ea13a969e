#!/usr/bin/env bash
# Takes each AAR apart (classes onto the class path, res into aapt2), then links the app's res with
# Debian's aapt2 against framework-res.apk into the apk that Robolectric reads. The ids come from the
# kept R.java files (--stable-ids); the R classes that aapt2 writes for those two packages are dropped.
set -euo pipefail
target=$1 framework=$2
aars=$target/aar-x flat=$target/res-flat gen=$target/generated-sources/r
rm -rf "$aars" "$flat" "$gen" "$target/r-all"
mkdir -p "$aars" "$flat" "$gen" "$target/classes"
packages=(com.hjq.base com.chad.library)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$aars/$name"
  for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$aars/$name/classes" -x 'META-INF/*' 'module-info.class'
  done
  # Classes built against the support library are moved to AndroidX, as Android's build does.
  if [ ! -d "$aars/$name/classes/android/support" ] && grep -rqs "android/support/" "$aars/$name/classes"; then
    java -cp "$target/tools/*" build/Jetify.java "$aars/$name/classes"
  fi
  [ -d "$aars/$name/classes" ] && cp -r "$aars/$name/classes/." "$target/classes/"
  if [ -d "$aars/$name/res" ] && [ -n "$(ls -A "$aars/$name/res")" ]; then
    aapt2 compile --dir "$aars/$name/res" -o "$flat/$name.zip"
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o "$flat/app.zip"
python3 build/stable_ids.py "$target/stable-ids.txt" src/main/java/com/p/motion/R.java \
  src/main/java/com/solnonex/circleprogress/R.java
overlays=()
for zip in "$flat"/*.zip; do [ "$zip" = "$flat/app.zip" ] || overlays+=(-R "$zip"); done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com\.p\.motion$' | sort -u | paste -sd:)
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --stable-ids "$target/stable-ids.txt" \
  --auto-add-overlay --extra-packages "$extra" --java "$target/r-all" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -o "$target/app.apk" "${overlays[@]}" -R "$flat/app.zip"
rm -f "$target/r-all/com/p/motion/R.java" "$target/r-all/com/solnonex/circleprogress/R.java"
cp -r "$target/r-all/." "$gen/"
