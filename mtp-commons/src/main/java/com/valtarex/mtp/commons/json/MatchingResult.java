/*
 * Immutable three-flag outcome of a chain of regex checks, combined with logical AND. INITIAL
 * marks a chain with no comparison yet, so the first chain() call ignores its matched flag. FINAL
 * reports matched and stopped, and MatchingPair returns it when a tree is missing.
 */
package com.valtarex.mtp.commons.json;

public final class MatchingResult {
    private final boolean resultToBeIgnored;
    private final boolean matched;
    private final boolean stopChain;

    public static final MatchingResult INITIAL = new MatchingResult(true, false, false);

    public static final MatchingResult FINAL = new MatchingResult(false, true, true);

    MatchingResult(final boolean resultToBeIgnored, final boolean matched, final boolean stopChain) {
        this.resultToBeIgnored = resultToBeIgnored;
        this.matched = matched;
        this.stopChain = stopChain;
    }

    public boolean isMatched() { return matched; }

    public boolean isChainStopped() { return stopChain; }

    /**
     * Example: INITIAL.chain(true) gives matched true; chaining false then gives false, and once
     * false it stays false. Every chained result clears the stop flag.
     */
    public MatchingResult chain(final boolean newMatched) {
        return new MatchingResult(false, resultToBeIgnored ? newMatched : newMatched && matched, false);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MatchingResult)) {
            return false;
        }

        final MatchingResult m = (MatchingResult)o;
        return this.resultToBeIgnored == m.resultToBeIgnored && this.matched == m.matched && this.stopChain == m.stopChain;
    }

    @Override
    public String toString() {
        return "Result To be Ignored=" + resultToBeIgnored + " Matching Result=" + matched + " Stop Chain=" + stopChain;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (resultToBeIgnored ? 1 : 0);
        result = 31 * result + (matched ? 1 : 0);
        result = 31 * result + (stopChain ? 1 : 0);
        return result;
    }
}
