#!/bin/bash
# Android half of the Maven build (exec-maven-plugin, phase generate-sources). Args: app package,
# android-all jar, file with the ':'-separated .aar paths (dependency:build-classpath).
# Out: AAR classes in target/classes, target/generated-sources/r/**/R.java, target/aapt/resources.ap_,
#      target/test-classes/com/android/tools/test_config.properties (read by Robolectric).
# Needs: Debian aapt + android-framework-res, unzip, perl, javap (JDK).
set -euo pipefail
cd "$(dirname "$0")"
PKG=$1 ANDROID_ALL=$2 AARS=$3 T=${4:-$PWD/target} MIN_SDK=21 TARGET_SDK=34
FW=/usr/share/android-framework-res/framework-res.apk
O=$T/aapt GEN=$T/generated-sources/r
rm -rf "$O" "$GEN" "$T/aar"; mkdir -p "$O/ext/res/values" "$O/java" "$GEN" "$T/classes" "$T/aar"

# 0. Unpack each AAR to target/aar/NAME; its classes.jar (and libs/*.jar) into target/classes, so that
#    kotlinc, javac and surefire see them through the output directory.
for a in $(tr ':' ' ' < "$AARS"); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" || [ $? = 1 ]; fi  # 1 = warning (empty jar)
  done
done

# 1. framework-res.apk is API 29. Resources newer than that which AARs reference (android:lStar, API 31
#    @android:color/system_*) go into a stub "android" package with the real ids read from android-all.
{ echo '<resources>'
  javap -cp "$ANDROID_ALL" -constants 'android.R$attr' 'android.R$color' | perl -ne '
    printf "<public type=\"attr\" name=\"$1\" id=\"0x%08x\"/><attr name=\"$1\" format=\"float\"/>\n", $2 if /int (lStar) = (\d+);/;
    printf "<public type=\"color\" name=\"$1\" id=\"0x%08x\"/><color name=\"$1\">#0000</color>\n", $2 if /int (system_\w+) = (\d+);/;'
  echo '</resources>'; } > "$O/ext/res/values/ext.xml"
echo '<manifest package="android"/>' > "$O/ext/AndroidManifest.xml"
aapt package -f -x -M "$O/ext/AndroidManifest.xml" -S "$O/ext/res" -F "$O/android-ext.apk"

# 2. AAR resources are written for aapt2: rewrite the few aapt2-only constructs for aapt 1 (idempotent).
FIX='BEGIN { for my $f (glob("$ENV{AAR}/res/values*/*.xml")) { open my $h, "<", $f; local $/; my $x = <$h>;
           $m{$1} = $2 while $x =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;                         # macros: inline them
  s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : $&/ge;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;           # <id name=".."/> shorthand
  s/<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?/<attr name="$1"/g; # format on android: attr
  s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;       # fraction in <dimen>
  s/"\@id\//"\@+id\//g if $ARGV !~ m{/values[^/]*/};                   # forward @id/ refs (aapt2 allows them)'
cp -r src/main/res "$O/res"   # the app's own res gets the same treatment, on a copy
RES=() ASSETS=() LIBS=()
if [ -d src/main/assets ]; then ASSETS+=(-A src/main/assets); fi
for d in "$O" "$T"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -print0 | AAR=$d xargs -0 -r perl -0777 -i -pe "$FIX"
    RES+=(-S "$d/res")   # first -S (the app) wins over the AARs
  fi
  if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then LIBS+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")=$d/R.txt"); fi
done

# 3. Manifest: add package / uses-sdk if the source manifest lacks them (no manifest merger here).
perl -0777 -pe 's/<manifest\b(?![^>]*\bpackage=)/<manifest package="'"$PKG"'"/;
  s/(<manifest\b[^>]*>)/$1\n    <uses-sdk android:minSdkVersion="'"$MIN_SDK"'" android:targetSdkVersion="'"$TARGET_SDK"'"\/>/ unless /<uses-sdk/' \
  src/main/AndroidManifest.xml > "$O/AndroidManifest.xml"

# 4. aapt: resources.ap_ + R.txt. --auto-add-overlay lets library res merge in.
aapt package -f -m -J "$O/java" --output-text-symbols "$O" --auto-add-overlay \
  -M "$O/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I "$FW" -I "$O/android-ext.apk" -F "$O/resources.ap_" \
  2>&1 | { grep -v -e '^ResourceType W' -e 'Package not found for resource #0101' || true; }  # stub noise

# 5. R.java: app package gets every resource; each library package gets the names in its own R.txt.
perl -e '
  my ($gen, $app, $pkg, @libs) = @ARGV; my (%v, %all);
  open my $f, "<", $app or die; while (<$f>) { chomp; my ($jt, $t, $n, $x) = split / /, $_, 4; $v{"$t $n"} = [$jt, $x]; push @{$all{$t}}, $n }
  my %want = ($pkg => \%all);
  for (@libs) { my ($p, $r) = split /=/; next if $p eq $pkg; open my $h, "<", $r or die;
    while (<$h>) { my (undef, $t, $n) = split / /; push @{$want{$p}{$t}}, $n unless $want{$p}{"$t $n"}++ } }
  for my $p (keys %want) { (my $dir = $p) =~ s/\./\//g; $dir = "$gen/$dir"; system("mkdir", "-p", $dir);
    open my $o, ">", "$dir/R.java" or die; print $o "package $p;\n\npublic final class R {\n";
    for my $t (sort grep { !/ / } keys %{$want{$p}}) { print $o "  public static final class $t {\n";
      for my $n (@{$want{$p}{$t}}) { my $e = $v{"$t $n"} or next;
        print $o "    public static final $e->[0] $n = $e->[1];\n" } print $o "  }\n" }
    print $o "}\n" }' "$GEN" "$O/R.txt" "$PKG" "${LIBS[@]}"

# 6. Robolectric (binary resources mode) reads these keys from the test classpath.
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$O/AndroidManifest.xml" "$O/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
