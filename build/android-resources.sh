#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that Maven copied into target/aars
# (their classes into target/classes, test-only ones into target/test-classes) and links the app's
# and the libraries' resources with Debian's aapt into R.java and target/aapt/resources.ap_.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aapt" "$target/generated-sources/aapt"

resource_dirs=()
packages=()
unpack() {
  local scope=$1 classes=$2
  while read -r aar; do
    local rel=${aar#"$target/aars/$scope/"}
    if [ "$scope" = test ] && [ -f "$target/aars/main/$rel" ]; then continue; fi
    local out="$target/aars/unpacked/${rel//\//_}"
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      # aapt2 writes <id name="x"/> in values, which aapt v1 does not read.
      find "$out/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
      resource_dirs+=(-S "$out/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$target/aars/$scope" -name '*.aar' | sort)
}
unpack main "$target/classes"
unpack test "$target/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${resource_dirs[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_"
