/* Stand-in platform: one C6748 CPU at 300 MHz with DDR. */
metaonly module Platform inherits xdc.platform.IPlatform {
    config xdc.platform.IExeContext.Cpu CPU = {
        id: "0",
        clockRate: 300,
        catalogName: "ti.catalog.c6000",
        deviceName: "TMS320C6748",
        l2Mode: "32k"
    };
    override config externalMemoryMap = [
        ["DDR", {name: "DDR", base: 0xC0000000, len: 0x08000000, space: "code/data", access: "RWX"}],
        ["SHRAM", {name: "SHRAM", base: 0x80000000, len: 0x00020000, space: "data"}]
    ];
    override config codeMemory = "DDR";
    override config dataMemory = "DDR";
    override config stackMemory = "SHRAM";
}
