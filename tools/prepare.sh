#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class paths, makes R and the
# resource package with Debian's aapt, points Robolectric at that package, and patches the
# synthetic-view compiler plugin. Called by pom.xml as: prepare.sh <basedir> <framework-res.apk>
set -euo pipefail
base=$1; framework=$2
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=(); packages=()
unpack() { # <aar> <classes folder> <keep resources: yes/no>
    local name; name=$(basename "$1" .aar); local x=$t/aar-x/$name
    mkdir -p "$x"; unzip -qo "$1" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$3" = yes ] || return 0
    if [ -d "$x/res" ]; then
        # aapt1 does not read some aapt2 syntax: rewrite it
        find "$x/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
            's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr[^>]*?) format="[^"]*"([^>]*name="android:)/$1$2/g; s/(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
        find "$x/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        res_args+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
        local pkg; pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$x/AndroidManifest.xml")
        [ "$pkg" = androidx.cardview ] || packages+=("$pkg")   # src/main/java holds androidx.cardview.R
    fi
}
main_aars=$(ls "$t/aar/main")
for a in $main_aars; do unpack "$t/aar/main/$a" "$t/classes" yes; done
for a in $(ls "$t/aar/test"); do
    echo "$main_aars" | grep -qx "$a" || unpack "$t/aar/test/$a" "$t/test-classes" no
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.sollevia.petshop
PROPS

tools=$t/tools
java -cp "$tools/asm.jar:$tools/asm-commons.jar" "$base/tools/PatchSyntheticPlugin.java" \
    "$tools/kotlin-android-extensions.jar" "$tools/kotlin-android-extensions-patched.jar"
