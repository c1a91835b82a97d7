/* Stand-in: what every platform module declares. */
metaonly interface IPlatform {
    config xdc.platform.IPlatform.Memory externalMemoryMap[string] = [];
    config string codeMemory;
    config string dataMemory;
    config string stackMemory;
}
