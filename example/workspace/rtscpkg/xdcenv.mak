XDCROOT = @INSTALLS@/xdctools_3_60
export PKGPATH = @INSTALLS@/bios_6_40/packages;..
XDCTARGETS = ti.targets.C674
