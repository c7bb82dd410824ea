// A small replacement for the PRISM model checker (served by no registry), for what FMPA writes:
// an "mdp" with one module of bounded integer variables and commands
// "[ ] guard -> p : (X' = X -1) & (Y' = Y +1) + p : ... ;", and the properties
// "Pmin=?[F <comparisons joined by &> ]" / "Pmax=?[...]".
// It builds the states reachable from the initial one and computes the minimum or maximum
// probability of reaching the formula over every resolution of the nondeterminism by value
// iteration (until the largest change is below 1e-6; a state with no enabled command stays where
// it is), and prints "Result: <value> (value in the initial state)" as PRISM does.
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Prism {

	static List<String> names = new ArrayList<>();
	static List<int[]> ranges = new ArrayList<>();
	static int[] init;

	/** comparison "X op n" */
	record Condition(int var, String op, int value) {
		boolean holds(int[] s) {
			int v = s[var];
			switch (op) {
			case ">": return v > value;
			case "<": return v < value;
			case ">=": return v >= value;
			case "<=": return v <= value;
			case "=": return v == value;
			default: return v != value;
			}
		}
	}

	/** one branch "p : (X' = X + d) & ..." */
	record Branch(double prob, Map<Integer, Integer> delta) {
	}

	record Command(List<Condition> guard, List<Branch> branches) {
	}

	static List<Command> commands = new ArrayList<>();

	public static void main(String[] args) {
		try {
			parseModel(new String(Files.readAllBytes(Paths.get(args[0]))));
			String property = new String(Files.readAllBytes(Paths.get(args[1]))).trim();
			// Only an unbounded F over a conjunction of comparisons is read; PRISM's property
			// language also has bounded and other temporal operators, rewards and constants.
			Matcher p = Pattern.compile("P(min|max)\\s*=\\s*\\?\\s*\\[\\s*F\\s+(.*)\\]").matcher(property);
			if (!p.matches()) {
				throw new IllegalArgumentException("cannot read property \"" + property + "\"");
			}
			System.out.println("Model checking: " + property);
			double result = check(p.group(1).equals("min"), conditions(p.group(2)));
			System.out.println("Result: " + new BigDecimal(result).round(new MathContext(10)).stripTrailingZeros()
					.toPlainString() + " (value in the initial state)");
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage() + ".");
			System.exit(1);
		}
	}

	/**
	 * Only one module of integer variables and commands is read, and any other line, such as a
	 * constant or a // comment, is taken as a command and fails as a syntax error; PRISM's
	 * language also has several modules, constants, formulas, labels and comments.
	 */
	static void parseModel(String text) {
		List<String> lines = new ArrayList<>();
		for (String line : text.split("\n")) {
			if (!line.trim().isEmpty()) {
				lines.add(line.trim());
			}
		}
		if (lines.size() < 3 || !lines.get(0).equals("mdp") || !lines.get(1).matches("module \\w+")
				|| !lines.get(lines.size() - 1).equals("endmodule")) {
			throw new IllegalArgumentException("syntax error: expected mdp, module ... endmodule");
		}
		Pattern decl = Pattern.compile("(\\w+)\\s*:\\s*\\[\\s*(-?\\d+)\\s*\\.\\.\\s*(-?\\d+)\\s*\\]\\s*init\\s+(-?\\d+)\\s*;");
		List<Integer> start = new ArrayList<>();
		for (String line : lines.subList(2, lines.size() - 1)) {
			Matcher d = decl.matcher(line);
			if (d.matches()) {
				names.add(d.group(1));
				ranges.add(new int[] { Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)) });
				start.add(Integer.parseInt(d.group(4)));
			} else {
				commands.add(command(line));
			}
		}
		init = start.stream().mapToInt(Integer::intValue).toArray();
	}

	static Command command(String line) {
		Matcher c = Pattern.compile("\\[\\s*\\w*\\s*\\](.*)->(.*);").matcher(line);
		if (!c.matches()) {
			throw new IllegalArgumentException("syntax error in command \"" + line + "\"");
		}
		List<Branch> branches = new ArrayList<>();
		double sum = 0;
		Pattern update = Pattern.compile("\\(\\s*(\\w+)'\\s*=\\s*(\\w+)\\s*([+-])\\s*(\\d+)\\s*\\)");
		// branches are joined by "+" between an update's ")" and the next probability
		for (String branch : c.group(2).split("(?<=\\))\\s*\\+\\s*(?=[\\d.])|(?<=&)\\s*\\+\\s*(?=[\\d.])")) {
			int colon = branch.indexOf(':');
			if (colon < 0) {
				throw new IllegalArgumentException("syntax error in update \"" + branch.trim() + "\"");
			}
			double prob = Double.parseDouble(branch.substring(0, colon).trim());
			Map<Integer, Integer> delta = new HashMap<>();
			for (String u : branch.substring(colon + 1).split("&")) {
				if (u.trim().isEmpty()) {
					continue;
				}
				Matcher m = update.matcher(u.trim());
				if (!m.matches() || !m.group(1).equals(m.group(2))) {
					throw new IllegalArgumentException("syntax error in update \"" + u.trim() + "\"");
				}
				int d = Integer.parseInt(m.group(4)) * (m.group(3).equals("-") ? -1 : 1);
				delta.merge(variable(m.group(1)), d, Integer::sum);
			}
			branches.add(new Branch(prob, delta));
			sum += prob;
		}
		if (Math.abs(sum - 1) > 1e-6) {
			throw new IllegalArgumentException("probabilities sum to " + sum + " in command \"" + line + "\"");
		}
		return new Command(conditions(c.group(1)), branches);
	}

	static List<Condition> conditions(String text) {
		List<Condition> list = new ArrayList<>();
		Pattern cond = Pattern.compile("(\\w+)\\s*(>=|<=|!=|>|<|=)\\s*(-?\\d+)");
		for (String part : text.split("&")) {
			if (part.trim().isEmpty() || part.trim().equals("true")) {
				continue;
			}
			Matcher m = cond.matcher(part.trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("syntax error in \"" + part.trim() + "\"");
			}
			list.add(new Condition(variable(m.group(1)), m.group(2), Integer.parseInt(m.group(3))));
		}
		return list;
	}

	static int variable(String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			throw new IllegalArgumentException("unknown variable " + name);
		}
		return i;
	}

	/** explores the reachable states and runs value iteration on them */
	static double check(boolean min, List<Condition> target) {
		Map<List<Integer>, Integer> index = new HashMap<>();
		List<int[]> states = new ArrayList<>();
		// per state in the order found, per enabled command: {successor, prob} of each branch
		List<List<double[][]>> choices = new ArrayList<>();
		Deque<Integer> todo = new ArrayDeque<>();
		todo.add(add(init, index, states));
		while (!todo.isEmpty()) {
			int s = todo.poll();
			List<double[][]> enabled = new ArrayList<>();
			for (Command c : commands) {
				if (!c.guard().stream().allMatch(g -> g.holds(states.get(s)))) {
					continue;
				}
				double[][] dist = new double[c.branches().size()][];
				for (int b = 0; b < dist.length; b++) {
					int[] next = states.get(s).clone();
					c.branches().get(b).delta().forEach((v, d) -> next[v] += d);
					for (int v = 0; v < next.length; v++) {
						if (next[v] < ranges.get(v)[0] || next[v] > ranges.get(v)[1]) {
							throw new IllegalArgumentException("variable " + names.get(v) + " goes out of range");
						}
					}
					int size = states.size();
					int t = add(next, index, states);
					if (t == size) {
						todo.add(t);
					}
					dist[b] = new double[] { t, c.branches().get(b).prob() };
				}
				enabled.add(dist);
			}
			choices.add(enabled);
		}
		// Only target states start at 1; PRISM by default first runs graph-based precomputation to
		// fix the states with probability 0 and 1 before value iteration.
		double[] value = new double[states.size()];
		boolean[] reached = new boolean[states.size()];
		for (int s = 0; s < states.size(); s++) {
			int[] state = states.get(s);
			reached[s] = target.stream().allMatch(g -> g.holds(state));
			value[s] = reached[s] ? 1 : 0;
		}
		double change = 1;
		// Stops when the largest absolute change is below 1e-6, where PRISM by default measures
		// the change relative to the value.
		while (change >= 1e-6) {
			change = 0;
			for (int s = 0; s < states.size(); s++) {
				if (reached[s] || choices.get(s).isEmpty()) {
					continue;
				}
				double best = min ? Double.MAX_VALUE : -1;
				for (double[][] dist : choices.get(s)) {
					double v = 0;
					for (double[] branch : dist) {
						v += branch[1] * value[(int) branch[0]];
					}
					best = min ? Math.min(best, v) : Math.max(best, v);
				}
				change = Math.max(change, Math.abs(best - value[s]));
				value[s] = best;
			}
		}
		return value[0];
	}

	static int add(int[] state, Map<List<Integer>, Integer> index, List<int[]> states) {
		List<Integer> key = Arrays.stream(state).boxed().toList();
		Integer i = index.get(key);
		if (i == null) {
			i = states.size();
			index.put(key, i);
			states.add(state);
		}
		return i;
	}
}
