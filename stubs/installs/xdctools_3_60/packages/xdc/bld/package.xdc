/* Stand-in XDCtools package: the interface of build targets. */
package xdc.bld {
    interface ITarget;
}
