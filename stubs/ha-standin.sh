#!/usr/bin/env bash
# Stand-in for the HA suite's command-line tools and for the other cluster node (reached through
# the suite's node client, tclient). It is not the suite: it logs each call and answers only what
# a test or a try prepared for it.
#   $HA_STANDIN_DIR/calls.log  one line per call: the command name and its arguments
#   $HA_STANDIN_DIR/replies    lines STATUS<TAB>PREFIX<TAB>TEXT; the longest PREFIX that the call's
#                              line begins with wins (the later line on a tie); TEXT (\n for new
#                              lines) goes to stdout when STATUS is 0, else to stderr, and the
#                              call exits with STATUS.
# No matching line: no output, exit 0. The licence query, and any call that names a licence file
# (/etc/ha.d/lic/, e.g. a test -e on the peer), always fail.
dir="${HA_STANDIN_DIR:-${TMPDIR:-/tmp}/ha-standin}"
mkdir -p "$dir"
line="$(basename "$0")${*:+ $*}"
printf '%s\n' "$line" >> "$dir/calls.log"

case "$line" in
"nshacluster -display license"* | *"/etc/ha.d/lic/"*)
	echo "no licence" >&2
	exit 1 ;;
esac

best=-1
status=0
text=""
if [ -f "$dir/replies" ]; then
	while IFS=$'\t' read -r st prefix txt; do
		case "$line" in
		"$prefix"*)
			if [ ${#prefix} -ge $best ]; then
				best=${#prefix}
				status=$st
				text=$txt
			fi ;;
		esac
	done < "$dir/replies"
fi
[ $best -lt 0 ] && exit 0
text="${text//\\n/$'\n'}"
if [ "$status" = 0 ]; then
	[ -n "$text" ] && printf '%s\n' "$text"
else
	[ -n "$text" ] && printf '%s\n' "$text" >&2
fi
exit "$status"
