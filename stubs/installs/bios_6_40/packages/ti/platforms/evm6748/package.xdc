/* Stand-in SYS/BIOS package: a built platform. */
package ti.platforms.evm6748 {
    module Platform;
}
