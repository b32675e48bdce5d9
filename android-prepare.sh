#!/usr/bin/env bash
# Run by the pom in generate-sources, from the project folder: puts the classes of the AARs that
# maven-dependency-plugin listed into target/classes (test AARs into target/test-classes), then
# makes R and the resource apk that Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
res=()
n=0
unpack() { # $1: the AAR list, $2: where their classes go
    mkdir -p "$2"
    while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        dir=target/aar/$n
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
        fi
    done < <(tr ':' '\n' < "$1")
}
unpack target/aar-compile.txt target/classes
unpack target/aar-test.txt target/test-classes
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
