/* Stand-in SYS/BIOS package: the parent of the platform packages. */
package ti.platforms {
}
