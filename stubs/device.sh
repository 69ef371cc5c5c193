#!/bin/sh
# Stand-in for the phone's storage and sysfs, a device that the host here lacks. Runs its arguments
# as root in a private mount namespace where /data, /sdcard, /sys/class/power_supply and
# /sys/class/rtc are the folders data, sdcard, power_supply and rtc of $DEVICE (a new empty
# temporary folder when DEVICE is unset), so that the code's fixed paths reach them.
set -e
DEVICE=${DEVICE:-$(mktemp -d)}
mkdir -p "$DEVICE"
DEVICE=$(cd "$DEVICE" && pwd)
export DEVICE
exec unshare -m --propagation private sh -ec '
for path in /data /sdcard /sys/class/power_supply /sys/class/rtc; do
  mkdir -p "$DEVICE/${path##*/}" "$path"
  mount --bind "$DEVICE/${path##*/}" "$path"
done
exec "$@"' device.sh "$@"
