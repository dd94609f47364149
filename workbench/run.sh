#!/usr/bin/env bash
# Builds the plug-in and the stand-ins, then starts an Eclipse 4.34 IDE workbench with them.
#   workbench/run.sh          start the workbench on the workspace folder $WORKSPACE (target/workspace)
#   workbench/run.sh test     start it with the test fragment: it runs the tests, prints
#                             "N passed, N failed" and closes; exits non-zero on a failure or no test
# Starts Xvfb when no DISPLAY is set.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
mode=${1:-start}

mvn -B -q -Dstyle.color=never install
plugins=$root/target/plugins
rm -rf "$plugins"
mvn -B -q -Dstyle.color=never -N dependency:copy-dependencies -DoutputDirectory="$plugins" -DexcludeArtifactIds=dom4j
java workbench/Wrap.java "$plugins"
cp stubs/*/target/*.jar plugin/target/*.jar "$plugins"
if [ "$mode" = test ]; then
  cp tests/target/*.jar "$plugins"
  config=$root/target/test-configuration
  workspace=$root/target/test-workspace
  rm -rf "$config" "$workspace"
else
  config=$root/target/configuration
  workspace=${WORKSPACE:-$root/target/workspace}
fi

# every jar is an installed bundle, but the framework and the launcher
mkdir -p "$config"
bundles=
for jar in "$plugins"/*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$config/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.configuration.cascaded=false
INI

if [ -z "${DISPLAY:-}" ]; then
  n=90
  while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  display=:$n
  Xvfb "$display" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb 2>/dev/null || true' EXIT
  export DISPLAY=$display
  sleep 2
fi

[ "$mode" = test ] && run_millis=${RUN_MILLIS:-1000} || run_millis=${RUN_MILLIS:-3000}
test_opts=()
[ "$mode" = test ] && test_opts=(-Dserverui.example="$root/example/transport" -Dserverui.tests="${TESTS:-}")
java_opts=(-Doptim.server.stub.runMillis="$run_millis" "${test_opts[@]}"
  -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)"
  -jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)"
  -configuration "$config" -data "$workspace"
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash)

if [ "$mode" != test ]; then
  java "${java_opts[@]}"
  exit
fi
log=$root/target/test-output.txt
timeout 1800 java "${java_opts[@]}" 2>&1 | tee "$log" || true
summary=$(grep -oE "[0-9]+ passed, [0-9]+ failed$" "$log" | tail -1 || true)
[ -n "$summary" ] || { echo "no test ran"; exit 1; }
passed=${summary%% passed*}
failed=${summary#*passed, }; failed=${failed%% failed}
[ "$passed" -gt 0 ] && [ "$failed" -eq 0 ]
