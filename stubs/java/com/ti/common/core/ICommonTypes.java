// Stand-in for the vendor's com.ti.common.core.ICommonTypes: device and tool chain kinds.
package com.ti.common.core;

public interface ICommonTypes {
    enum DeviceFamily { C6000, C5500, C2000, MSP430, ARM }

    enum DeviceVariant { TMS320C6748, TMS320C6455, OMAPL138, TMS320F28335, MSP430F5529, CortexM3, CortexA8 }

    enum ToolChain { TI, GNU }

    enum Endianness { LITTLE, BIG, BE32 }
}
