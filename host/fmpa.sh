#!/bin/bash
# FMPA: build the bundles, assemble the Eclipse IDE that hosts them, start it or run the tests in it.
#   host/fmpa.sh build            build stubs/atl, the fmpa bundle and its test fragment
#   host/fmpa.sh start [workspace] build, assemble host/target/ide and start the IDE on the current DISPLAY
#   host/fmpa.sh test             build, assemble host/target/test-ide and run the tests inside the IDE
#                                 (under Xvfb when no DISPLAY is set); prints "N passed, N failed"
set -e
cd "$(dirname "$0")/.."
ROOT=$PWD
JAR=target/fmpa-1.0.0.jar

build() {
	mvn -q -B -f stubs/atl/pom.xml install
	mvn -q -B package
}

ide() { # ide <dir> <bundle jar>...
	rm -rf "$1"
	java host/Assemble.java target/host-jars "$@"
}

launch() { # launch <ide dir> <workspace> <args>...
	local dir=$1 ws=$2
	shift 2
	export GDK_BACKEND=x11
	java -jar "$dir"/plugins/org.eclipse.equinox.launcher_*.jar -configuration "$ROOT/$dir/configuration" \
		-data "$ws" -consoleLog "$@"
}

case "$1" in
build)
	build
	;;
start)
	build
	ide host/target/ide "$JAR"
	launch host/target/ide "${2:-$HOME/fmpa-workspace}"
	;;
test)
	build
	ide host/target/test-ide "$JAR" target/fmpa-1.0.0-tests.jar
	if [ -z "$DISPLAY" ]; then
		Xvfb :97 -screen 0 1280x1024x24 >/dev/null 2>&1 &
		XVFB=$!
		trap 'kill $XVFB' EXIT
		export DISPLAY=:97
		sleep 1
	fi
	WS=$(mktemp -d)
	launch host/target/test-ide "$WS" -nosplash -application fmpa.tests
	;;
*)
	echo "usage: host/fmpa.sh build|start [workspace]|test" >&2
	exit 2
	;;
esac
