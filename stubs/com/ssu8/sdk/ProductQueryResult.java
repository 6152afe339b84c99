// Stand-in for the U8 product query result; the bridge never reads one.
package com.ssu8.sdk;

public class ProductQueryResult {
}
