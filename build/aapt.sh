#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library's AARs onto the class paths, makes R and
# target/resources.ap_ with Debian's aapt, and tells Robolectric where the manifest and resources are.
set -eu
framework=$1
t=target
rm -rf $t/aar-unpacked $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for aar in $t/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$t/aar-unpacked/$name
	unzip -qo "$aar" -d "$dir"
	case $name in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		# exit code 11: the jar holds nothing but META-INF
		[ ! -f "$jar" ] || unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
	-J $t/generated-sources/r -F $t/resources.ap_ \
	--extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.rentanor.educastmovil
PROPS
