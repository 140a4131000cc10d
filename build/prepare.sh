#!/usr/bin/env bash
# Run by Maven in generate-resources, as: prepare.sh FRAMEWORK_RES_APK TARGET_DIR
# 1. Maven puts no AAR on a class path: the classes of the support library's AARs go into
#    target/classes, those of Robolectric's androidx.test AARs into target/test-classes.
# 2. Debian's aapt2 links src/main/res and the manifest into target/app.apk, the resource package
#    that Robolectric loads. Every resource keeps the id that the committed R.java gives it; one
#    that R.java lacks stops the build.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res=$1 out=$2

find "$out/aar" -name '*.aar' | while read -r aar; do
  case "$aar" in */androidx/*) dest="$out/test-classes" ;; *) dest="$out/classes" ;; esac
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$aar" classes.jar)
  mkdir -p "$dest"
  (cd "$dest" && jar xf "$tmp/classes.jar" && rm -rf META-INF)
  rm -rf "$tmp"
done

awk '/ class [a-z]+ \{/ { type = $5 }
     / static final int / { split($5, f, "="); sub(";", "", f[2]); print "org.elriRia:" type "/" f[1] " = " f[2] }' \
  src/main/java/org/elriRia/R.java | sort > "$out/stable-ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I "$framework_res" --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
  --emit-ids "$out/linked-ids.txt" -o "$out/app.apk" "$out/res.zip"
missing=$(sort "$out/linked-ids.txt" | comm -23 - "$out/stable-ids.txt")
if [ -n "$missing" ]; then
  echo "resources in src/main/res that R.java does not list:" >&2
  echo "$missing" >&2
  exit 1
fi
mkdir -p "$out/test-classes/com/android/tools"
echo "android_resource_apk=$out/app.apk" > "$out/test-classes/com/android/tools/test_config.properties"
