// Stand-in for RongCloud push's channel type (io.rong.push.PushType).
package io.rong.push;

public enum PushType { RONG }
