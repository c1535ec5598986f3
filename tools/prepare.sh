#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the aar libraries so javac and the tests see
# their classes, then has Debian's aapt make R.java and the resources apk from src/main/res and the
# libraries' res folders.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() { # aar folder, classes folder
  local out="$2" a name dir
  mkdir -p "$out"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    name=$(basename "$a" .aar); dir="$t/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$a")
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "../../$j")
    done
    rm -rf "$out/META-INF"
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
res=() pkgs=()
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-aar-classes"
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
