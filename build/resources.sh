#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths and compiles src/main/res with the libraries' res into R classes and the resource apk
# that Robolectric loads. Needs Debian's aapt and android-framework-res.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r
for kind in main test; do
  for f in $t/aars/$kind/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    out=$t/classes; [ $kind = test ] && out=$t/test-aar-classes
    unzip -qo "$d/classes.jar" -d $out
  done
done
# Libraries before those they build on: the first -S wins.
res=(-S src/main/res)
packages=()
for name in com.afollestad.material-dialogs.commons com.afollestad.material-dialogs.core \
    com.github.amlcurran.showcaseview.library me.zhanghai.android.materialprogressbar.library \
    com.android.support.appcompat-v7 com.android.support.recyclerview-v7 \
    com.android.support.animated-vector-drawable com.android.support.support-vector-drawable \
    com.android.support.support-v4 com.android.support.support-fragment \
    com.android.support.support-media-compat com.android.support.support-core-ui \
    com.android.support.support-core-utils com.android.support.support-compat; do
  d=$t/aar/$name
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")" "${res[@]}"
