/* Stand-in SYS/BIOS package: a build target. */
package ti.targets {
    module C674;
}
