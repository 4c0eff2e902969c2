/*
 * Trains an RBM with contrastive divergence on units that take only the values 0 or 1. For each
 * input, learn() clamps the visible units to it and samples the hidden units, then collectPos
 * records co-activations. It then runs the requested Gibbs steps, collectNeg records
 * co-activations again, and updateParameters applies their difference and clears both
 * accumulators. All state lives in the shared RBM arrays and the inherited seeded random. setup
 * allocates the positive and negative accumulators that learn then adds into.
 */
package org.pelrarix.demo.learners;

import java.util.Arrays;

import org.pelrarix.demo.RBM;

public class BinaryStochasticLearner extends AbstractLearner {

	protected RBM rbm;
	
	@Override
	public void setup(RBM... rbms) {
		RBM rbm = rbms[0];
		this.rbm = rbm;
		// Weights and both bias vectors start as Gaussian draws times 0.01, so most start within a
		// few hundredths of zero.
		double scale = 0.01;
		rbm.positive = new double[rbm.nInputs][rbm.nHidden];
		rbm.negative = new double[rbm.nInputs][rbm.nHidden];
		for (int i = 0; i < rbm.visible.length; i++)
			for (int j = 0; j < rbm.hidden.length; j++)
				rbm.weights[i][j] = random .nextGaussian() * scale;
		for (int i = 0; i < rbm.visible.length; i++)
			rbm.bias_v[i] = random.nextGaussian() * scale;
		for (int i = 0; i < rbm.hidden.length; i++)
			rbm.bias_h[i] = random.nextGaussian() * scale;
	}

	@Override
	public void learn(RBM rbm, double[][] inputs, int maxEpochs, int gibbs) {
		this.rbm = rbm;
		int ei = 0;
		int epoch = 0;
		// repeat passes over the batch until the last element is reconstructed, at most maxEpochs
		do {
			for (int e = 0; e < inputs.length; e++) {
				double[] ev = inputs[e];
				// ei keeps the last element's index, so the loop condition judges only the
				// reconstruction of inputs[ei]. An empty batch leaves ei at 0 and fails at
				// inputs[0].
				ei = e;
				System.arraycopy(ev, 0, rbm.visible, 0, ev.length);
				updateHidden(rbm.visible);
				collectPos();
				// With gibbs 0 the negative counts equal the positive ones, so CD is 0 and only
				// the biases change.
				for (int g = 0; g < gibbs; g++) {
					updateVisible(rbm.hidden);
					updateHidden(rbm.visible);
				}
				collectNeg();
				updateParameters();
			}
		} while (calcMSE(inputs[ei]) > 1e-6 && ++epoch < maxEpochs);
	}

	/**
	 * Update visible with Binary Stochastic update.
	 */
	@Override
	protected void updateVisible(double[] probsh) {
		for (int i = 0; i < rbm.visible.length; i++) {
			double sum = 0;
			for (int j = 0; j < probsh.length; j++) {
				sum += probsh[j] * rbm.weights[i][j];
			}
			// The slope of 0.1 flattens the sigmoid: a sum of 0 gives 0.5 and a sum of 10 gives
			// about 0.73. The unit becomes 1 when that probability beats a uniform draw.
			rbm.visible[i] = sig(sum + rbm.bias_v[i], 0.1) > random.nextDouble() ? 1 : 0;
		}	
	}

	/**
	 * Update hidden with Binary Stochastic update.
	 */
	@Override
	protected void updateHidden(double[] probsv) {
		for (int i = 0; i < rbm.hidden.length; i++) {
			double sum = 0;
			for (int j = 0; j < probsv.length; j++) {
				sum += probsv[j] * rbm.weights[j][i];
			}
			rbm.hidden[i] = sig(sum + rbm.bias_h[i], 0.1) > random.nextDouble() ? 1 : 0;
		}
	}
	
	@Override
	protected void collectPos() {
		// presentation of element, hidden node receives
		// sum of offered weight values of all visible nodes 
		for (int i = 0; i < rbm.visible.length; i++) {
			for (int j = 0; j < rbm.hidden.length; j++) {
				// binary offer rate of hidden to visible neuron
				rbm.positive[i][j] += (rbm.hidden[j] * rbm.visible[i]);
			}
		}
	}
	
	@Override
	protected void collectNeg() {
		// visible value update over all hidden neurons -> new state of neuron 
		for (int i = 0; i < rbm.visible.length; i++) {
			for (int j = 0; j < rbm.hidden.length; j++) {
				rbm.negative[i][j] += (rbm.hidden[j] * rbm.visible[i]);
			}
		}
	}
	
	@Override
	protected void updateParameters() {
		// apply learnings
		for (int i = 0; i < rbm.bias_v.length; i++)
			rbm.bias_v[i] += rbm.epsilon * (rbm.visible[i] - binsig(sumWeighted(rbm.hidden, i, true)));
		for (int i = 0; i < rbm.bias_h.length; i++)
			rbm.bias_h[i] += rbm.epsilon * (rbm.hidden[i] - binsig(sumWeighted(rbm.visible, i, false)));
		// only visible to hidden
		for (int i = 0; i < rbm.visible.length; i++) {
			for (int j = 0; j < rbm.hidden.length; j++) {
				// The accumulators are cleared after every element, so each holds 0 or 1 and CD is
				// -1, 0 or 1.
				double CD = (rbm.positive[i][j] - rbm.negative[i][j]);
				rbm.weights[i][j] += rbm.epsilon * CD;
				// clamp weights to [-1, 1]
				rbm.weights[i][j] = rbm.weights[i][j] > 1 ? 1 : rbm.weights[i][j];
				rbm.weights[i][j] = rbm.weights[i][j] < -1 ? -1 : rbm.weights[i][j];
				rbm.positive[i][j] = rbm.negative[i][j] = 0;
			}
		}
		
	}
	
	@Override
	protected double sumWeighted(double[] data, int node, boolean input) {
		double sum = 0;
		for (int i = 0; i < data.length; i++)
			sum += data[i] * ( input ? rbm.weights[node][i] : rbm.weights[i][node]);
		return sum;
	}
	
	@Override
	protected void updateStatistics(double cDelta_n) {
		statistics.add(cDelta_n);
	}
	
	/**
	 * Sigmoid.
	 */
	public static double sig(double x, double s) {
		return 1.0 / (1.0 + Math.exp(-x * s));
	}

	/**
	 * Binary Sigmoid. 
	 */
	public static double binsig(double x) {
		return sig(x, 0.01);
	}
	
	/**
	 * Mean square error between the visible units and the given data.
	 */
	protected double calcMSE(double[] y_) {
		double MSE = 0;
		double y_diff = 0;
		for (int e = 0; e < y_.length; e++) {
			// error = output - expected
			y_diff = rbm.visible[e] - y_[e];
			MSE += y_diff * y_diff;
		}
		// An empty y_ gives 0/0 = NaN, and NaN > 1e-6 is false, so learning stops.
		MSE = MSE / y_.length;
		return MSE;
	}
	
	public static void main(String[] args) {
		RBM m = new RBM(0.01, 2, 8);
		AbstractLearner bsl = new BinaryStochasticLearner();
		bsl.learn(m, 
				new double[][] {{ 1, 0, 0, 0, 0, 0, 1, 0 }}, 1, 1);
		System.out.println(Arrays.toString(m.visible));
		System.out.println(Arrays.toString(m.hidden));
		System.out.println(Arrays.toString(m.weights[0]));
		// Keeps sampling without learning and prints each visible state.
		for (int i = 0; i < 1000; i++) {	
			bsl.updateVisible(m.hidden);
			bsl.updateHidden(m.visible);
			System.out.println(Arrays.toString(m.visible));
		}
	}
}
