/* Stand-in: what every target module declares. */
metaonly interface ITarget {
    config string platform;
    config xdc.bld.ITarget.OptionSet profiles[string] = [
        ["debug", {compileOpts: {copts: "-g"}}],
        ["release", {compileOpts: {copts: "-O2"}}]
    ];
}
