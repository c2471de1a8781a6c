#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied into target/aar (and target/aar-test), puts their
# classes on the class path, and runs Debian's aapt over the app's and the libraries' resources:
# it writes the R classes and the resource table (target/resources.ap_) that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res_args=()
packages=()
unpack() { # $1: folder of copied AARs, $2: where their classes go
  local aar dir pkg
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      # The committed androidx/cardview/R.java stands for cardview's R: no second one.
      [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
