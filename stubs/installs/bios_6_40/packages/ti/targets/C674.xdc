/* Stand-in target: its default platform and build profiles. */
metaonly module C674 inherits xdc.bld.ITarget {
    override config platform = "ti.platforms.evm6748";
    override config profiles = [
        ["debug", {compileOpts: {copts: "-g"}}],
        ["release", {compileOpts: {copts: "-O2"}}],
        ["whole_program", {compileOpts: {copts: "-O3"}}]
    ];
}
