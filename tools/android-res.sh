#!/usr/bin/env bash
# Android resource step of the Maven build, without the Android SDK (Debian's aapt v1).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every AAR
# to target/aars/main (compile + runtime) and target/aars/test (test scope). It
#  0. unpacks each AAR beside itself and rewrites three things aapt v1 rejects in their res;
#  1. puts each AAR's classes (classes.jar, libs/*.jar) into target/classes or target/test-classes;
#  2. runs aapt over the app's res and every AAR's res: R.java for the app and for each AAR package
#     with resources (--extra-packages), and the resource apk with the assets;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
# usage: android-res.sh BUILDDIR MANIFEST RESDIR ASSETSDIR JAVASRCDIR
set -euo pipefail
T=$(mkdir -p "$1" && cd "$1" && pwd)
MANIFEST=$2
RES=$3
ASSETS=$4
JAVA_SRC=$5
AARS="$T/aars"
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

# 0. unpack; aapt v1 fixups: no format on android: attrs in styleables, <id/> as <item type="id"/>,
#    forward "@id/" references in layouts as "@+id/"
for a in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; extract "$a" "${a%.aar}"
done
for f in "$AARS"/main/*/res/*/*.xml; do
  [ -f "$f" ] || continue
  case "$f" in
    */res/values*/*)
      sed -i -E -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
                -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' \
                -e 's/<id (name="[^"]*")[[:space:]]*\/>/<item type="id" \1\/>/g' "$f" ;;
    *) sed -i 's#"@id/#"@+id/#g' "$f" ;;
  esac
done

# 1. AAR classes onto the class paths
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  mkdir -p "$dest"
  for j in "$AARS/$scope"/*/classes.jar "$AARS/$scope"/*/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$dest"; fi
  done
done

# 2. aapt: the app's res first (it overrides the libraries'), then each AAR's
res_args=(-S "$RES")
pkgs=()
for d in "$AARS"/main/*/; do
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ ! -f "$JAVA_SRC/${p//.//}/R.java" ]; then pkgs+=("$p"); fi
  fi
done
asset_args=()
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"); fi
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${asset_args[@]}" "${extra_args[@]}" \
  -J "$GEN" -F "$APK"

# 3. Robolectric's build-system properties (4.18.1 reads these three keys)
cfg="$T/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$(dirname "$MANIFEST")" && pwd)/$(basename "$MANIFEST")
android_resource_apk=$APK
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
