/*
 * Package-private empty interface that declares no methods.
 */
package com.b.b.image;

interface Marker {}
