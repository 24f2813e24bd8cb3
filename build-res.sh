#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path (target/classes), rewrites their res/ into what Debian's aapt 1 reads, copies the fonts
# the app loads from assets, and makes R.java (the app's and each library's) and target/resources.ap_.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/assets/fonts

fix_res() { # $1: an unpacked AAR's res folder
    find "$1" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    perl -0777 -i -e '
        my %m; my @f = @ARGV;
        for my $f (@f) { open my $h, "<", $f or next; local $/; my $s = <$h>;
            while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } }
        for my $f (@f) { open my $h, "<", $f or next; local $/; my $s = <$h>; close $h; my $o = $s;
            $s =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
            $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
            if ($f =~ m{/values[^/]*/}) {
                $s =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
                $s =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
                $s =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
                $s =~ s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
                $s =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
            } else {
                $s =~ s{\@id/}{\@+id/}g;
                $s =~ s{\s*android:lStar="[^"]*"}{}g;
            }
            if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w } }
    ' $(find "$1" -name '*.xml')
}

extra=()
resdirs=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    if [ ! -f $d/.done ]; then
        rm -rf $d && mkdir -p $d && unzip -q -o "$aar" -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
        done
        [ -d $d/res ] && fix_res $d/res
        touch $d/.done
    fi
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && resdirs+=(-S $d/res)
    if [ -s $d/R.txt ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
    fi
done

# fonts the app loads from assets/fonts: copies of the machine's DejaVu fonts under the names the code gives
dv=/usr/share/fonts/truetype/dejavu
cp -u $dv/DejaVuSans-Bold.ttf $t/assets/fonts/Helvetica-Bold.ttf
cp -u $dv/DejaVuSans-Oblique.ttf $t/assets/fonts/Helvetica-Oblique.ttf
cp -u $dv/DejaVuSans-ExtraLight.ttf $t/assets/fonts/helvetica-light.ttf
cp -u $dv/DejaVuSans.ttf $t/assets/fonts/HelveticaNeue-Medium.ttf
cp -u $dv/DejaVuSans.ttf $t/assets/fonts/Helvetica.ttf
cp -u $dv/DejaVuSans-ExtraLight.ttf $t/assets/fonts/HelveticaNeue-Thin.ttf
cp -u $dv/DejaVuSans.ttf $t/assets/fonts/Roboto-Regular.ttf

stamp=$t/resources.ap_
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $t/aars -newer $stamp | head -1)" ]; then
    exit 0
fi
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw \
    -S src/main/res "${resdirs[@]}" -A $t/assets -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" -F $stamp
