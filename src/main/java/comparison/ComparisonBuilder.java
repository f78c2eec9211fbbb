package comparison;

/**
 * Chains comparisons: the first pair that differs decides, later pairs only break ties.
 */
public class ComparisonBuilder {
    private int result = 0;

    public <T extends Comparable<? super T>> ComparisonBuilder compare(T left, T right) {
        if (result == 0) {
            result = left.compareTo(right);
        }
        return this;
    }

    public int result() {
        return result;
    }
}
