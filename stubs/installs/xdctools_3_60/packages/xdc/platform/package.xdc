/* Stand-in XDCtools package: the interfaces of platforms. */
package xdc.platform {
    interface IPlatform;
    interface IExeContext;
}
