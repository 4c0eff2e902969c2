package org.pelrarix.demo.learners;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pelrarix.demo.RBM;

/**
 * Base class for RBM learners.
 *
 */
public abstract class AbstractLearner {

	protected List<Double> statistics = new ArrayList<Double>();
	/**
	 * One pool per learner, sized to the processor count; its worker threads are created only when
	 * a task is first submitted.
	 */
	protected ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	/**
	 * A fixed seed makes weight initialisation and every stochastic unit update repeat exactly
	 * from run to run for a fresh learner.
	 */
	protected Random random = new Random(-17965395);

	/**
	 * Setup of visible/hidden/bias vectors and positive/negative connections.
	 * @param machines the machine(s)
	 */
	public abstract void setup(RBM... machines);
	
	/**
	 * Inference/learning without conditioned statistics.
	 * @param rbm the machine
	 * @param inputs the data batch
	 * @param epochs the number of stats sampling
	 * @param gibbs the number of Gibbs sampling iterations
	 */
	public abstract void learn(RBM rbm, double[][] inputs, int epochs, int gibbs);
	
	/**
	 * Updates visible unit/node values of given RBM.
	 * @param probsh hidden node probabilities
	 */
	protected abstract void updateVisible(double[] probsh);
	
	/**
	 * Updates hidden unit/node values of given RBM.
	 * @param probsv visible node probabilities
	 */
	protected abstract void updateHidden(double[] probsv);
	
	/**
	 * Positive phase of contrastive divergence.
	 */
	protected abstract void collectPos();

	/**
	 * Negative phase of contrastive divergence.
	 */
	protected abstract void collectNeg();

	/**
	 * Updates bias_v, bias_h, weights matrix.
	 */
	protected abstract void updateParameters();
	
	/**
	 * Inner product. 
	 * @param data either hidden or visible states
	 * @param node the node index
	 * @param input true if visible states are handed over to method.
	 */
	protected abstract double sumWeighted(double[] data, int node, boolean input);
	
	/**
	 * Logs statistics.
	 * @param statistics RBM mean square error
	 */
	protected abstract void updateStatistics(double statistics);
	
	/**	 
	 * @return gathered statistics/mean square errors of learning
	 */
	public List<Double> getStatistics() {
		// This returns the live list, so callers see later additions and can change it.
		return statistics;
	}
}
