#!/usr/bin/env bash
# Kotlin 1.7 compile with the kotlin-android-extensions (synthetic views) compiler plugin.
# Args: main|test <basedir> <app package>. Main compiles src/main/java; test compiles src/test/kotlin
# with the backend replacement in stubs/backend. Runs the embeddable compiler in its own JVM:
# kotlin-android-extensions.jar on Maven Central is shaded for kotlin-compiler-embeddable.
set -euo pipefail
MODE="$1"; BASE=$(cd "$2" && pwd); PKG="$3"; T="$BASE/target"
JAVA="${JAVA:-java}"
KAE=$(ls "$T"/kotlin-plugins/kotlin-android-extensions-*.jar)
if [ "$MODE" = main ]; then
  # Compiled apart, then copied into target/classes: with that directory as -d, nested classes of
  # the Java stand-ins (compiled there by javac) cannot be accessed.
  SRC=("$BASE/src/main/java"); OUT="$T/kotlin-classes"; EXTRA=()
  CP="$(cat "$T/classpath-compile.txt"):$T/aar-classes.jar:$T/classes"
else
  SRC=("$BASE/src/test/kotlin" "$BASE/stubs/backend"); OUT="$T/test-classes"; EXTRA=(-Xfriend-paths="$T/classes")
  CP="$(cat "$T/classpath-test.txt"):$T/aar-classes.jar:$T/classes:$T/test-classes"
fi
# Kotlin 1.7 cannot read .kotlin_module files written by Kotlin 2.x, even with
# -Xskip-metadata-version-check (crash: InvalidProtocolBufferException): keep such jars
# (Robolectric's test-parameter-injector) off the *compile* classpath only.
CP=$(echo "$CP" | tr ':' '\n' | grep -v -E "${KOTLINC_CP_EXCLUDE:-/test-parameter-injector-[^/]*\.jar$}" | paste -sd: -)
mkdir -p "$OUT"
mapfile -t FILES < <(find "${SRC[@]}" -name '*.kt' | sort)
"$JAVA" -Xss4m -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 1.8 -module-name "$(basename "$BASE")-$MODE" \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$KAE" \
  -P "plugin:org.jetbrains.kotlin.android:package=$PKG" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$BASE/src/main/res" \
  "${EXTRA[@]}" -classpath "$CP" -d "$OUT" "${FILES[@]}"
[ "$MODE" = main ] && cp -r "$OUT"/. "$T/classes"/
exit 0
