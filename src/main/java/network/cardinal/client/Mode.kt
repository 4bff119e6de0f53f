/*
 * Names two modes, SPEAKER and GRID, with no data or behaviour of their own.
 */
package network.cardinal.client

enum class Mode { SPEAKER, GRID }
