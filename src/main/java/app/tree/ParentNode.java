/*
 * Tree node that owns a list of children. accept runs the superclass accept first and then each
 * child in list order. reset clears the children before the superclass reset, and subclasses must
 * provide setup.
 */
package app.tree;

import app.tree.visitor.TreeVisitor;

import java.util.ArrayList;

public abstract class ParentNode extends TreeNode {
    public ArrayList<TreeNode> children = new ArrayList<>();

    @Override // app.tree.TreeNode
    public final void accept(TreeVisitor visitor) {
        super.accept(visitor);

        // The size is read once, so children added during the walk are not visited.
        int children_len = this.children.size();
        for (int i = 0; i < children_len; i++) {
            TreeNode child = this.children.get(i);
            child.accept(visitor);
        }
    }

    @Override // app.tree.TreeNode
    public void reset() {
        this.children.clear();
        super.reset();
    }

    public abstract void setup();
}
