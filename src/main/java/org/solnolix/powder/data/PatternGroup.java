package org.solnolix.powder.data;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.BaseList;
import org.solnolix.core.base.IBase;
import org.solnolix.core.utils.DoublePair;

/** Contains many patterns */
public class PatternGroup extends AbstractPattern {
    private List<Pattern> patterns; //available patterns
    private BaseList<ExcludedRegion> excludedRegionsList = new BaseList<>(this, null);

    public PatternGroup() {
        //set the label
        setLabel("Group");

        //init list
        patterns = new ArrayList<>();
    }

    /**
     * Returns a list of the node's children
     * @return a list of nodes
     */
    @Override
    public List<? extends IBase> getNodes() {
        //create the node list
        List<IBase> nodes = new ArrayList<>();

        //add the superclass nodes
        nodes.addAll(super.getNodes());

        //add the patterns
        for (Pattern pattern: patterns) {
            nodes.add(pattern);
        }

        // Superclass nodes come first, then patterns in insertion order.
        return nodes;
    }

    /**
     * Add an child node
     * @param node node to add
     */
    @Override
    public void addNode(IBase node) {
        // Null and non-Pattern nodes are dropped silently; only patterns become children.
        if (node == null || (!(node instanceof Pattern))) {
            return;
        }
        //set the parent
        node.setParentNode(this);

        //add the node
        patterns.add((Pattern) node);
    }

    /**
     * Gets the active node from the activeNodeID
     * @return the active node
     */
    @Override
    public Pattern getActiveNode() {
        //get the active node from the list of data items
        for (Pattern pattern: patterns) {
            // Only an enabled pattern can match the stored active ID, so disabling the active
            // pattern moves the selection on.
            if (pattern.isEnabled() && pattern.getUID().equals(getActiveNodeID())) {
                return pattern;
            }
        }

        //if not found, get the first enabled data item
        for (Pattern pattern: patterns) {
            if (pattern.isEnabled()) {
                // Fallback side effect: the first enabled pattern becomes the stored active node.
                // Null is returned when the group is empty or nothing is enabled.
                setActiveNode(pattern);
                return pattern;
            }
        }

        return null;
    }

    public List<Pattern> patternList() {
        // This is the live list. Adding through it skips addNode, so no parent is set.
        return patterns;
    }

    /**
     * Points are joined in pattern order, not sorted or merged, so domains may overlap.
     */
    @Override
    public List<DataPoint> getEnabledPointList() {
        //create list
        List<DataPoint> enabledPoints = new ArrayList<>();

        //for each pattern in the pattern list
        for (Pattern pattern: patterns){
            //add the pattern's enabled points to the list.
            enabledPoints.addAll(pattern.getEnabledPointList());
        }

        return enabledPoints;
    }

    @Override
    public List<DataPoint> getOriginalPointList() {
        //create list
        List<DataPoint> originalPoints = new ArrayList<>();

        //for each pattern in the pattern list
        for (Pattern pattern: patterns){
            //add the pattern's original points to the list.
            originalPoints.addAll(pattern.getOriginalPointList());
        }

        return originalPoints;
    }

    @Override
    public void resetCalcData() {
        //for each pattern in the pattern list
        for (Pattern pattern: patterns){
            //reset the calculated points
            pattern.resetCalcData();
        }
    }

    @Override
    public DoublePair getDomain() {
        //init
        double min = Double.POSITIVE_INFINITY;
        // With no patterns the result stays inverted (min +infinity, max -infinity), so callers
        // see an empty domain.
        double max = Double.NEGATIVE_INFINITY;

        //for each pattern find global min/max
        for (Pattern pattern: patterns) {
            DoublePair pDomain = pattern.getDomain();
            if (pDomain.getMin() < min) {
                min = pDomain.getMin();
            }
            if (pDomain.getMax() > max) {
                max =  pDomain.getMax();
            }
        }

        //return the domain
        return new DoublePair(min, max);
    }

    @Override
    public void setActiveDomain(DoublePair domain) {
        setDataLimitsMin(domain.getMin());
        setDataLimitsMax(domain.getMax());
        //set each pattern domain
        for (Pattern pattern: patterns) {
            // The same domain goes to every pattern, disabled ones too.
            pattern.setActiveDomain(domain);
        }
    }

    @Override
    public void resetActiveDomain() {
        super.resetActiveDomain();
        //for each pattern
        for (Pattern pattern: patterns) {
            //reset the domain
            pattern.resetActiveDomain();
        }
    }

    @Override
    public BaseList<ExcludedRegion> getExcludedRegionsList() {
        return excludedRegionsList;
    }
}
