#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources); see pom.xml.
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,test};
#  2. puts the classes of main AARs into target/classes and of test AARs into
#     target/test-classes (Maven leaves AARs off the class path);
#  3. writes target/AndroidManifest.xml: src/main/AndroidManifest.xml with the
#     application id as package and relative class names made absolute;
#  4. runs Debian's aapt: R.java for the app and for every AAR package that has
#     resources (target/generated-sources/r), and the resource apk for Robolectric.
# Needs: bash, unzip (or the JDK's jar), aapt, /usr/share/android-framework-res/framework-res.apk
#   (apt-get install aapt android-framework-res unzip)
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RESOURCE_APK=${RESOURCE_APK:-$TARGET/resources.ap_}
R_PACKAGE=${R_PACKAGE:?}                      # package of the app's R (= package in src/main/AndroidManifest.xml)
APPLICATION_ID=${APPLICATION_ID:-$R_PACKAGE}  # package name the app runs under
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}        # more packages that get a copy of R (space or : separated)

command -v "$AAPT" >/dev/null 2>&1 || { echo "ERROR: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

unzip_to() { # unzip_to ZIP DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

explode() { # explode AAR_DIR CLASSES_DIR
  local aar d j
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"
    unzip_to "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip_to "$j" "$2"
    done
  done
  # drop jar manifests and signatures copied along with the classes
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}

explode "$TARGET/aars/main" "$TARGET/classes"
explode "$TARGET/aars/test" "$TARGET/test-classes"

# Manifest as the app runs it: package = application id, ".Foo" -> "<R_PACKAGE>.Foo"
manifest="$TARGET/AndroidManifest.xml"
sed -e "s/package=\"$R_PACKAGE\"/package=\"$APPLICATION_ID\"/" \
    -e "s/android:name=\"\./android:name=\"$R_PACKAGE./g" \
    "$BASEDIR/src/main/AndroidManifest.xml" > "$manifest"

gen="$TARGET/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"

args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$manifest" -I "$FRAMEWORK_RES" -J "$gen" -F "$RESOURCE_APK"
      --custom-package "$R_PACKAGE")
[ -d "$BASEDIR/src/main/res" ] && args+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")

pkgs=(${EXTRA_R_PACKAGES//:/ })
for d in "$TARGET"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then args+=(-S "$d/res"); fi
  # an AAR whose R.txt lists symbols has code that reads <its package>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | grep -vxF "$R_PACKAGE" | sort -u | paste -sd: -)
[ -n "$extra" ] && args+=(--extra-packages "$extra")

echo "aapt ${args[*]}" > "$TARGET/aapt-command.txt"
"$AAPT" "${args[@]}"
echo "[android-resources] R.java for $R_PACKAGE${extra:+:$extra}; resource apk $RESOURCE_APK"
