/*
 * Holds a neural net's response layers as a tree. The top bean names the net, response and
 * software revision; its layers list holds NnetLayer objects, each layer's nodes list holds
 * NnetNode objects, and each node carries lists of NnetThickWeight and NnetThinWeight. NeuralNetDB
 * builds the tree through the public setters, and every nested class extends BaseBean, so each
 * toString can print the inherited primary key. Each level's toString appends its child lists,
 * whose elements print through their own toString, so printing the top bean prints the whole tree.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

public final class NeuralNetResponseBean extends BaseBean {
    private Integer neuralNet;
    private Integer response;
    private Integer swRevision;

    /**
     * Starts as an empty list, so getLayers returns null only if setLayers is given null;
     * NeuralNetDB replaces it wholesale with the list it builds.
     */
    private List layers = new ArrayList();

    /**
     * Only the primary key, layer number and node type are set from columns; nodes stays null
     * unless the row's node cursor was read.
     */
    public static class NnetLayer extends BaseBean {
        private Integer layer;
        /**
         * Null means no node cursor was read, while an empty list means a cursor with no rows, so
         * callers must check for both.
         */
        private List nodes;
        private String nodeType;

        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append(this.getClass().getName() + "[ ");
            result.append("primaryKey=").append(m_primaryKey).append(", ");
            result.append("layer=").append(this.layer).append(", ");
            result.append("nodeType=").append(this.nodeType).append(", ");
            result.append("nodes=").append(this.nodes).append(" ]");
            return result.toString();
        }

        public Integer getLayer() {
            return layer;
        }
        public void setLayer(Integer layer) {
            this.layer = layer;
        }
        public List getNodes() {
            return nodes;
        }
        public void setNodes(List nodes) {
            this.nodes = nodes;
        }
        public String getNodeType() {
            return nodeType;
        }
        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }
    }

    /**
     * NeuralNetDB sets nodeNum and bias for a node, but not the inherited primary key.
     */
    public static class NnetNode extends BaseBean {
        private Integer nodeNum;
        private Double bias;
        /**
         * thickWeights and thinWeights start null and stay null when their cursor column is
         * missing or null, but become an empty list for a cursor with no rows.
         */
        private List thickWeights;
        private List thinWeights;

        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append(this.getClass().getName() + "[ ");
            result.append("primaryKey=").append(m_primaryKey).append(", ");
            result.append("nodeNum=").append(this.nodeNum).append(", ");
            result.append("bias=").append(this.bias).append(", ");
            result.append("thickWeights=").append(this.thickWeights).append(", ");
            result.append("thinWeights=").append(this.thinWeights).append(" ]");
            return result.toString();
        }

        public Double getBias() {
            return bias;
        }
        public void setBias(Double bias) {
            this.bias = bias;
        }
        public Integer getNodeNum() {
            return nodeNum;
        }
        public void setNodeNum(Integer nodeNum) {
            this.nodeNum = nodeNum;
        }
        public List getThickWeights() {
            return thickWeights;
        }
        public void setThickWeights(List thickWeights) {
            this.thickWeights = thickWeights;
        }
        public List getThinWeights() {
            return thinWeights;
        }
        public void setThinWeights(List thinWeights) {
            this.thinWeights = thinWeights;
        }
    }

    /**
     * mparam is a String here, matching rs.getString in populateThickWeights, unlike the Integer
     * mparam in NeuralNetBean and MachGradeBean.
     */
    public static class NnetThickWeight extends BaseBean {
        private String mparam;
        private Double value;
        private Double weight;
        private Double vw;

        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append(this.getClass().getName() + "[ ");
            result.append("primaryKey=").append(m_primaryKey).append(", ");
            result.append("mparam=").append(this.mparam).append(", ");
            result.append("value=").append(this.value).append(", ");
            result.append("weight=").append(this.weight).append(", ");
            result.append("vw=").append(this.vw).append(" ]");
            return result.toString();
        }

        public String getMparam() {
            return mparam;
        }
        public void setMparam(String mparam) {
            this.mparam = mparam;
        }
        public Double getValue() {
            return value;
        }
        public void setValue(Double value) {
            this.value = value;
        }
        public Double getVw() {
            return vw;
        }
        public void setVw(Double vw) {
            this.vw = vw;
        }
        public Double getWeight() {
            return weight;
        }
        public void setWeight(Double weight) {
            this.weight = weight;
        }
    }

    /**
     * Holds only an innode number and a weight; NeuralNetDB sets neither the primary key nor any
     * link back to its node, so its place in a node's thinWeights list is what ties the two
     * together.
     */
    public static class NnetThinWeight extends BaseBean {
        private Integer innode;
        private Double weight;

        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append(this.getClass().getName() + "[ ");
            result.append("primaryKey=").append(m_primaryKey).append(", ");
            result.append("innode=").append(this.innode).append(", ");
            result.append("weight=").append(this.weight).append(" ]");
            return result.toString();
        }

        public Integer getInnode() {
            return innode;
        }
        public void setInnode(Integer innode) {
            this.innode = innode;
        }
        public Double getWeight() {
            return weight;
        }
        public void setWeight(Double weight) {
            this.weight = weight;
        }
    }

    /**
     * The no-argument constructor leaves the three identifying fields null and layers empty.
     */
    public NeuralNetResponseBean() {

    }

    /**
     * Calls this() first, though the empty-list default for layers comes from the field
     * initializer either way.
     */
    public NeuralNetResponseBean(Integer pNeuralNet, Integer pResponse, Integer pSwRevision) {
        this();
        this.neuralNet = pNeuralNet;
        this.response = pResponse;
        this.swRevision = pSwRevision;
    }

    /**
     * Prints layers before the identifying fields, so in logs the tree appears ahead of the net,
     * response and revision.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName() + "[ ");
        result.append("primaryKey=").append(m_primaryKey).append(", ");
        result.append("layers=").append(this.layers).append(", ");
        result.append("neuralNet=").append(this.neuralNet).append(", ");
        result.append("response=").append(this.response).append(", ");
        result.append("swRevision=").append(this.swRevision).append(" ]");
        return result.toString();
    }

    public List getLayers() {
        return layers;
    }
    public void setLayers(List layers) {
        this.layers = layers;
    }
    public Integer getNeuralNet() {
        return neuralNet;
    }
    public void setNeuralNet(Integer neuralNet) {
        this.neuralNet = neuralNet;
    }
    public Integer getResponse() {
        return response;
    }
    public void setResponse(Integer response) {
        this.response = response;
    }
    public Integer getSwRevision() {
        return swRevision;
    }
    public void setSwRevision(Integer swRevision) {
        this.swRevision = swRevision;
    }

}
