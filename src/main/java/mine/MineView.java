/*
 * Empty marker interface; the loader casts each MineView back to MineFragment.
 */
package mine;

interface MineView {
}
