#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs and the apklib that the
# dependency plugin copied, puts their classes on the class paths (test-only AARs on the test
# class path) and runs Debian's aapt, which writes R for the app, its own packages and every
# library package, and packs the resource apk that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)
command -v aapt >/dev/null || { echo "resources.sh: aapt is missing (apt-get install aapt)" >&2; exit 1; }
[ -f "$framework" ] || { echo "resources.sh: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=(com.torrilin com.android.tedcoder.wkvideoplayer)

lib="$target/apklib/unpacked"
rm -rf "$lib" && mkdir -p "$lib"
unzip -q -o "$target"/apklib/*.apklib -d "$lib"
res+=(-S "$lib/res")
pkgs+=("$(package_of "$lib/AndroidManifest.xml")")

for aar in $(cd "$target/aar" && find . -name '*.aar' | sort); do
	dir="$target/aar-unpacked/$(dirname "${aar#./}" | tr '/' '_')"
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -q -o "$target/aar/$aar" -d "$dir"
	out="$target/classes"
	case "$aar" in ./androidx/test/*) out="$target/test-classes" ;; esac
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
	done
	[ "$out" = "$target/classes" ] || continue
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
	pkgs+=("$(package_of "$dir/AndroidManifest.xml")")
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
	"${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/videonews.ap_"
