#!/usr/bin/env bash
# The Android part of the build that Maven has no plug-in for, run by libs.xml before the app compiles:
# fetches android-libs.txt without transitive deps, unzips their classes into the android-libs jar,
# compiles the app's resources with the libraries' (rewritten for Debian's aapt 10) into target/resources.ap_
# and R classes in target/gen, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD t=$PWD/target lib=$PWD/target/libs
if ! cmp -s android-libs.txt "$lib/fetched"; then
  rm -rf "$lib/aar" "$lib/classes" && mkdir -p "$lib/aar" "$lib/classes"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>l</groupId><artifactId>l</artifactId><version>1</version><dependencies>'
    grep -v '^#' android-libs.txt | while IFS=: read -r g a v p; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$p</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > "$lib/deps.xml"
  mvn -q -B -f "$lib/deps.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$lib/aar"
  for f in "$lib"/aar/*; do
    case $f in
      *.aar) d=${f%.aar}; unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$lib/classes"; done ;;
      *.jar) unzip -qo "$f" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$lib/classes" ;;
    esac
  done
  cp android-libs.txt "$lib/fetched"
fi

# aapt 10 knows resources up to API 29: copy each library's res/ and rewrite what it can't read.
rm -rf "$lib/res" "$t/gen" && mkdir -p "$lib/res" "$t/gen"
macros=$(cat "$lib"/aar/*/res/values/values.xml | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g')
libres=()
for d in "$lib"/aar/*/res; do
  n=$(basename "$(dirname "$d")") && cp -r "$d" "$lib/res/$n" && libres+=(-S "$lib/res/$n")
  find "$lib/res/$n" -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[1-9][0-9][0-9]\)' -exec rm -rf {} +
  find "$lib/res/$n" -name '*.xml' -print0 | MACROS=$macros xargs -0r perl -0pi -e '
    my %m = map { split /\t/ } split /\n/, $ENV{MACROS};
    s{\@macro/([\w.]+)}{$m{$1}}g;
    if ($ARGV =~ m{/values[^/]*/}) {
      s{<macro name="[^"]+">[^<]*</macro>}{}g;
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr name="android:lStar"\s*/>}{}g;
      s{(<declare-styleable.*?</declare-styleable>)}{ (my $s = $1) =~ s{<attr (?:format="[^"]*" )?name="(android:\w+)"(?: format="[^"]*")?\s*/>}{<attr name="$1"/>}g; $s }gse;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
    } else { s{"\@id/}{"\@+id/}g }'
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/resources.ap_"

# The app's R with open nested classes; each library package gets an R whose nested classes extend them.
r=$t/gen/com/cyvelio/frenchbiblelite/R.java
perl -pi -e 's/public static final class/public static class/;
  s/^(\s*public static final int ColorStateListItem_lStar = (\w+);)/$1\n        public static final int ColorStateListItem_android_lStar = $2;/' "$r"
kinds=$(grep -o 'public static class \w*' "$r" | awk '{print $4}')
for m in "$lib"/aar/*/AndroidManifest.xml; do
  [ -s "$(dirname "$m")/R.txt" ] || continue
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$m") && mkdir -p "$t/gen/${p//.//}"
  { echo "package $p; public final class R {"
    for k in $kinds; do echo "  public static class $k extends com.cyvelio.frenchbiblelite.R.$k {}"; done
    echo "}"; } > "$t/gen/${p//.//}/R.java"
done

mkdir -p "$t/test-config/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.cyvelio.frenchbiblelite\n' \
  "$t/resources.ap_" "$top/src/main/AndroidManifest.xml" "$top/src/main/assets" > "$t/test-config/com/android/tools/test_config.properties"
