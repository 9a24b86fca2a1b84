#!/usr/bin/env bash
# Starts the app under Robolectric with the API stand-in running on this machine, and prints the main screen.
cd "$(dirname "$0")"
java stubs/api/ApiServer.java --reports target/reports.txt & server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppStart -DtrimStackTrace=false
