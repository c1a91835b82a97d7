package rtscpkg {
}
