#!/bin/sh
# Run by Maven (generate-sources), after maven-dependency-plugin copied every AAR to target/aar/.
# 1. unpack each AAR; its classes.jar goes into target/classes (Maven puts no AAR on a class path);
# 2. rewrite the few aapt2-only constructs in the AARs' res/ into their aapt v1 spelling;
# 3. aapt v1 links app + library resources against framework-res.apk (API 29) into
#    target/resources.ap_, and writes R.java for the app and for every library whose code reads its own R;
# 4. points Robolectric at that APK (com/android/tools/test_config.properties on the test class path).
set -eu
cd "$(dirname "$0")"
B=$(pwd); T=$B/target; X=$T/aar-unpacked; GEN=$T/generated-sources/r
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
S="" EXTRA=""
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -d "$d/res" ] && S="$S -S $d/res"
  # jars that an AAR bundles in libs/ (e.g. AppLovin's omsdk) go on the class path too
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -f "$d/classes.jar" ] || continue
  unzip -qo "$d/classes.jar" -d "$T/classes"
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # an R class for each library whose classes refer to <its package>/R$...
  if unzip -p "$d/classes.jar" | grep -qaF "$(echo "$lib" | tr . /)/R\$"; then EXTRA="$EXTRA:$lib"; fi
done
# aapt2 accepts, aapt v1 rejects; same meaning either way:
#  <macro name="m">v</macro> + @macro/m  -> v inlined (material >= 1.9; aapt2 inlines macros at compile time)
#  <id name="x"/>                        -> <item type="id" name="x"/>
#  <dimen name="x">30%</dimen>           -> <item type="dimen" name="x">30%</item>
#  <attr format=".." name="android:x"/>  -> <attr name="android:x"/> (a framework attr can't be redefined)
#  "@id/x" in res files (forward ref.)   -> "@+id/x"
# and android:lStar (API 31, absent from the API-29 framework-res.apk) in androidx.core's
# ColorStateListItem becomes a local attr android_lStar, so the field R.styleable.ColorStateListItem_android_lStar,
# which core reads on SDK >= 31, still exists; only -v31 resources set android:lStar, and they are skipped below.
find "$X" -path '*/res/values*' -name '*.xml' | xargs grep -l '<macro ' | while read -r f; do
  perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' "$f"; done > "$X/macros.tsv"
find "$X" -path '*/res/*' -name '*.xml' | xargs perl -i -e '
  open M, "<", shift; my %m = map { chomp; split /\t/ } <M>;
  while (<>) {
    next if /^\s*<macro name=/;
    s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1 in $ARGV\n"}ge;
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" name="$1">$2</item>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr name="android:lStar"\s*/>}{<attr format="float" name="android_lStar"/>}g;
    s{"\@id/}{"\@+id/}g unless $ARGV =~ m{/values[^/]*/[^/]*$};
    print;
  }' "$X/macros.tsv"
# --max-res-version 29: skip -v30+ resource folders, which use framework resources that API 29 lacks
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --extra-packages "${EXTRA#:}" -J "$GEN" -F "$T/resources.ap_" > "$X/aapt.log" 2>&1 \
  || { cat "$X/aapt.log" >&2; exit 1; }
# next build copies the AARs afresh, so a changed version leaves no stale .aar behind
rm -rf "$T/aar"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOF
