#!/bin/bash
# Installs what the build needs from Debian's packages when it is missing: aapt, the framework resources
# it links against, unzip (build/prepare.sh), and ffmpeg (the app's "ffmpeg" asset runs it).
set -e
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v ffmpeg >/dev/null || need+=(ffmpeg)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
