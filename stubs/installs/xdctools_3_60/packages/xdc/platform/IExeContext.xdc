/* Stand-in: the execution context of a platform's CPU. */
metaonly interface IExeContext {
    config string catalogName;
    config string deviceName;
    config float clockRate;
}
