/*
 * Reads neural nets from the database: findByPrimaryKey maps one calib.nnets row into a
 * NeuralNetBean, and getNeuralNetResponse calls a stored procedure and unpacks the cursor it
 * returns into a NeuralNetResponseBean. The unpacking runs down a tree of nested cursors.
 * populateLayers reads each layer and passes its node cursor to populateNodes, which passes each
 * node's thick and thin weight cursors to populateThickWeights and populateThinWeights. Each
 * nested cursor is closed in its own finally once read, and the outer cursor and statement are
 * closed in the caller's finally.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class NeuralNetDB extends BaseDB {

    /**
     * Used only to record layers or nodes whose nested cursors could not be read.
     */
    private static Logger logger = Logger.getLogger(NeuralNetDB.class);

    public static NeuralNetBean findByPrimaryKey(
        Connection conn, Integer primaryKey)
    throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT nnet, answerchoice, pron, mparam, swrevision, maxrevision, " +
            		"facet, grp, ansitem FROM calib.nnets WHERE  nnet = ?");
            setInteger(ps, 1, primaryKey);
            rs = ps.executeQuery();

            NeuralNetBean result = null;
            if (rs.next())
            {
                result = initBean(rs);
            }
            // Null when no net has that key.
            return result;

        } finally {
            close(rs);
            close(ps);
        }
    }

    public static NeuralNetResponseBean getNeuralNetResponse(Connection conn, Integer neuralNet, Integer response, Integer swRevision)
        throws SQLException
    {
        CallableStatement cs = null;
        ResultSet rs = null;
        try {
            // Parameter 1 is the output cursor; parameters 2 to 4 carry the net, response and
            // software revision, in that order.
            String sql = "{call omi.get_neuralnet_response_layers (?, ?, ?, ?)}";
            cs = conn.prepareCall(sql);
            // -10 is the Oracle cursor type
            cs.registerOutParameter(1, -10);
            setInteger(cs, 2, neuralNet);
            setInteger(cs, 3, response);
            setInteger(cs, 4, swRevision);

            cs.execute();
            // The cursor comes back as a generic object and is cast to ResultSet; the finally
            // block closes it along with the statement.
            rs = (ResultSet) cs.getObject(1);

            // The bean echoes the three inputs, so it is built even when the cursor has no rows,
            // in which case layers is an empty list.
            NeuralNetResponseBean result = new NeuralNetResponseBean(neuralNet, response, swRevision);
            result.setLayers(populateLayers(rs));
            return result;

        } finally {
            close(rs);
            close(cs);
        }
    }

    //
    // mapping from DB to POJO
    //
    private static NeuralNetBean initBean(ResultSet rs)
    throws SQLException
    {
        NeuralNetBean bean = new NeuralNetBean();
        bean.setPrimaryKey(getInteger(rs, "nnet"));
        bean.setAnswerChoice(getInteger(rs, "answerchoice"));
        bean.setPron(getInteger(rs, "pron"));
        bean.setMparam(getInteger(rs, "mparam"));
        bean.setSwRevision(getInteger(rs, "swrevision"));
        bean.setMaxRevision(getInteger(rs, "maxrevision"));
        bean.setFacet(getInteger(rs, "facet"));
        bean.setGrp(getInteger(rs, "grp"));
        bean.setAnsitem(getInteger(rs, "ansitem"));

        return bean;
    }

    /**
     * Walks the layer cursor to its end, making one NnetLayer per row, in the order the procedure
     * returns them.
     */
    public static List populateLayers(ResultSet rs)
        throws SQLException
    {
        List layers = new ArrayList();

        while (rs.next())
        {
            NeuralNetResponseBean.NnetLayer bean = new NeuralNetResponseBean.NnetLayer();
            bean.setPrimaryKey(getInteger(rs, "nnet"));
            bean.setLayer(getInteger(rs, "layer"));
            bean.setNodeType(rs.getString("nodetype"));
            // nested cursor with the layer's nodes, if present
            try {
                // findColumn throws SQLException when the column is absent, and so does a failed
                // read of the nested rows; the catch below turns either into a log line, and the
                // layer is still added with nodes left null.
                if (rs.findColumn("node_csr") > 0) {
                    ResultSet subset = (ResultSet) rs.getObject("node_csr");
                    // A null nested cursor also leaves nodes null, but without a log entry.
                    if (subset != null) {
                        try {
                            bean.setNodes(populateNodes(subset));
                        } finally {
                            close(subset);
                        }
                    }
                }
            } catch (SQLException e) {
                logger.info("Unable to locate any nodes for neural net layer " + bean.getPrimaryKey());
            }

            layers.add(bean);
        }

        return layers;
    }

    /**
     * Builds one NnetNode per row; a node keeps its place in the list even when either weight
     * cursor is missing.
     */
    public static List populateNodes(ResultSet rs)
        throws SQLException
    {
        List nodes = new ArrayList();

        while (rs.next())
        {
            NeuralNetResponseBean.NnetNode nodeBean = new NeuralNetResponseBean.NnetNode();
            nodeBean.setNodeNum(getInteger(rs, "nodeNum"));
            nodeBean.setBias(getDouble(rs, "bias"));

            // nested cursor with the node's thick weights, if present
            try {
                // The thick and thin lookups are guarded separately, so a failure to read one
                // still lets the other fill in.
                if (rs.findColumn("thick_csr") > 0) {
                    ResultSet thick = (ResultSet) rs.getObject("thick_csr");
                    if (thick != null) {
                        try {
                            nodeBean.setThickWeights(populateThickWeights(thick));
                        } finally {
                            close(thick);
                        }
                    }
                }
            } catch (SQLException e) {
                logger.info("Unable to locate any thick weights for neural net node " + nodeBean.getNodeNum());
            }

            // nested cursor with the node's thin weights, if present
            try {
                if (rs.findColumn("thin_csr") > 0) {
                    ResultSet thin = (ResultSet) rs.getObject("thin_csr");
                    if (thin != null) {
                        try {
                            nodeBean.setThinWeights(populateThinWeights(thin));
                        } finally {
                            close(thin);
                        }
                    }
                }
            } catch (SQLException e) {
                logger.info("Unable to locate any thin weights for neural net node " + nodeBean.getNodeNum());
            }

            nodes.add(nodeBean);
        }

        return nodes;
    }

    /**
     * Each row becomes an NnetThickWeight; mparam is read as a String here, though NeuralNetBean
     * keeps mparam as an Integer.
     */
    public static List populateThickWeights(ResultSet rs)
        throws SQLException
    {
        List thickWeights = new ArrayList();

        while (rs.next())
        {
            NeuralNetResponseBean.NnetThickWeight itemBean = new NeuralNetResponseBean.NnetThickWeight();
            itemBean.setMparam(rs.getString("mparam"));
            itemBean.setValue(getDouble(rs, "value"));
            itemBean.setWeight(getDouble(rs, "weight"));
            itemBean.setVw(getDouble(rs, "vw"));

            thickWeights.add(itemBean);
        }

        return thickWeights;
    }

    /**
     * Each row gives an innode number and its weight; an empty cursor yields an empty list, not
     * null.
     */
    public static List populateThinWeights(ResultSet rs)
        throws SQLException
    {
        List thinWeights = new ArrayList();

        while (rs.next())
        {
            NeuralNetResponseBean.NnetThinWeight itemBean = new NeuralNetResponseBean.NnetThinWeight();
            itemBean.setInnode(getInteger(rs, "innode"));
            itemBean.setWeight(getDouble(rs, "weight"));

            thinWeights.add(itemBean);
        }

        return thinWeights;
    }


}
