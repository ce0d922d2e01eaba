#!/usr/bin/env bash
# What AGP would do before kotlinc/javac, for a Maven build (run by exec-maven-plugin at generate-sources):
#  1. unpack every AAR listed in target/aars.txt (written by dependency:build-classpath) and copy
#     its classes.jar (+ libs/*.jar) into target/classes, which is on every compile/test class path
#  2. compile src/main/res + every AAR's res/ with Debian's aapt (v1) against the API 29
#     framework-res.apk into target/resources.ap_, generating R.java for the app package, plus a
#     small R class for every AAR package
#  3. write com/android/tools/test_config.properties for Robolectric (binary resources)
# usage: android-res.sh <project.build.directory> <framework-res.apk>
# needs: apt-get install -y aapt android-framework-res unzip   (perl is in every Debian)
set -euo pipefail
T=$1
FW=$2
B=$(cd "$(dirname "$0")" && pwd)
MANIFEST=$B/src/main/AndroidManifest.xml
APP_PKG=$(tr -d '\n' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
AARS=$T/aar
GEN=$T/generated-sources/aapt
CLS=$T/classes

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

# aapt v1 (Android 10) rejects some things that aapt2 and API 30+ allow; rewrite them in the
# unpacked copy of the AAR (never in the local Maven repository).
patch_res() {
  local r=$1
  # values: <id name="x"/> (aapt2 only) -> <item type="id" name="x"/>
  #         <attr format=".." name="android:x"/> in a styleable -> <attr name="android:x"/>
  #         <attr name="android:lStar"/> (API 31) -> app attr android_lStar (keeps the field
  #            R.styleable.ColorStateListItem_android_lStar that androidx.core reads)
  #         <dimen name="x">30%</dimen> (aapt2 only) -> <item name="x" type="dimen">30%</item>
  find "$r" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id name="([^"]+)">\s*</id>#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
    s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;
    s#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="$1" type="dimen">$2</item>#g;'
  # layouts: forward references "@id/x" to ids declared further down (aapt2 only) -> "@+id/x"
  find "$r" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
  # -v30 .. -v39 folders use framework attrs/colors (lStar, system_accent*) missing from API 29
  find "$r" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
  # <macro name="m">v</macro> (aapt2 only): inline every @macro/m, drop the definitions
  if grep -rqs '<macro ' "$r"; then
    perl -MFile::Find -0e '
      my ($r) = @ARGV; my (%m, @f);
      find(sub { push @f, $File::Find::name if /\.xml$/ }, $r);
      for my $f (@f) { open my $h, "<", $f or die; my $s = do { local $/; <$h> };
        $m{$1} = $2 while $s =~ m#<macro name="([^"]+)">(.*?)</macro>#gs; }
      for my $f (@f) { open my $h, "<", $f or die; my $s = do { local $/; <$h> }; close $h; my $o = $s;
        $s =~ s#[ \t]*<macro name="[^"]+">.*?</macro>\n?##gs;
        for (1..5) { $s =~ s#\@macro/([\w.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge }
        if ($s ne $o) { open $h, ">", $f or die; print $h $s } }' "$r"
  fi
}

mapfile -t aars < <(tr ':' '\n' < "$T/aars.txt")

# 1. unpack (again only when the AAR list changed; then also drop stale library classes)
if ! cmp -s "$T/aars.txt" "$AARS/aars.txt"; then
  rm -rf "$AARS" "$CLS"
  mkdir -p "$AARS" "$CLS"
  for aar in "${aars[@]}"; do
    d=$AARS/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$CLS"; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLS"; fi; done
    if [ -d "$d/res" ]; then patch_res "$d/res"; fi
  done
  cp "$T/aars.txt" "$AARS/aars.txt"
fi

# 2. resources: app first (wins over libraries), then AARs in class path order
sargs=(-S "$B/src/main/res")
pkgs=()
for aar in "${aars[@]}"; do
  d=$AARS/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then sargs+=(-S "$d/res"); fi
  pkg=$(tr -d '\n' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
# the app code reads com.yalantis.ucrop.R.id.text2 / .icon (ids the app declares itself)
pkgs+=("com.yalantis.ucrop")
aargs=()
if [ -d "$B/src/main/assets" ]; then aargs=(-A "$B/src/main/assets"); fi
rm -rf "$GEN"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${sargs[@]}" "${aargs[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_"

# Library R classes: per resource type, an empty subclass of the app's R class (a getstatic on
# androidx/appcompat/R$attr.x resolves through the superclass), instead of aapt's
# --extra-packages, which writes a full copy of the 2.5 MB R.java for every package.
APP_R=$GEN/${APP_PKG//.//}/R.java
perl -0pi -e 's#/\*.*?\*/##gs; s#public static final class (\w+)#public static class $1#g' "$APP_R"
types=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

# 3. Robolectric reads this from the test class path (4.18 reads exactly these three keys)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
EOF
